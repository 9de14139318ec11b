/*
 * Plain record pairing a USB vendor and product id with a device release number, a channel count
 * and an FTDI chip type.
 */
package ru.jalberen.device;

class UsbId {
    int mVid;
    int mPid;
    int mBcdDevice;
    int mNumOfChannels;
    FTDICHIPTYPE mType;

    UsbId(int vid, int pid, int bcdDevice, int numOfChannels, FTDICHIPTYPE type) {
        mVid = vid;
        mPid = pid;
        mBcdDevice = bcdDevice;
        mNumOfChannels = numOfChannels;
        mType = type;
    }
};
