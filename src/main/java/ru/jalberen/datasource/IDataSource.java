package ru.jalberen.datasource;

import java.nio.ShortBuffer;

/**
 * GetLimits describes the readable range and the per-call record maximum for GetSignal.
 */
public interface IDataSource {

    //описывает параметры сигнала
    McSignalCfg GetPrm();

    //возвращает данные
    ShortBuffer GetSignal(int offset, int nmb);

    //возвращает набор границ данных, доступных для чтения.
    DataLimits GetLimits();
}
