package ru.jalberen.datastream;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ShortBuffer;

import ru.jalberen.datasource.IDataSource;

/**
 * A signal source that can also be opened for reading from a file path or an input stream, or
 * opened for writing.
 */
public interface IDataStream extends IDataSource {

	// открыть поток для чтения, пока только чтение из файла
	boolean open(String s);

	// открыть поток для чтения
	boolean open(InputStream s);

	// открыть поток для записи
	boolean open(OutputStream s);

	// сохранить поток и обновить заголовок
	boolean save();

	// закрыть поток отменой всех изменений
	void cancel();

	// добавить данные в поток
	// входной поток может быть открыт как источник данных
	// возвращает количество добавленных отсчетов
	long add(ShortBuffer b);

}
