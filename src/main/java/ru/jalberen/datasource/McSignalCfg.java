/*
 * Holds signal settings: a channel count, a service-channel flag, the sample rate and a
 * per-channel coefficient array sized by MC_SVL_MAXCHANNELS.
 */
package ru.jalberen.datasource;

public class McSignalCfg {

    /**
     * Not final, so each new instance sizes its array by the value this field has at construction.
     */
    public static short MC_SVL_MAXCHANNELS = 64;

    private short Channels;
    private boolean ServiceChannel;
    private double SampleRate;

    // Величина фазного сигнала с электрода относительно потенциала на ногах в отсчетах в секунду
    private double[] SignalUPerPhU = new double[MC_SVL_MAXCHANNELS];

    public short getChannels() {
        return Channels;
    }

    public void setChannels(short channels) {
        Channels = channels;
    }

    public boolean isServiceChannel() {
        return ServiceChannel;
    }

    public void setServiceChannel(boolean serviceChannel) {
        ServiceChannel = serviceChannel;
    }

    public double getSampleRate() {
        return SampleRate;
    }

    public void setSampleRate(double sampleRate) {
        SampleRate = sampleRate;
    }

    public double getSignalUPerPhU(short index) {
        return SignalUPerPhU[index];
    }

    public void setSignalUPerPhU(double value, short index) {
        // Index -1 fills every slot; any other index outside the array throws
        // ArrayIndexOutOfBoundsException.
        if (index == -1) {
            // Устанавливаем одинаковые значения для всех
            for (int i = 0; i < SignalUPerPhU.length; i++) {
                SignalUPerPhU[i] = value;
            }
        } else {
            SignalUPerPhU[index] = value;
        }
    }
}
