package com.priradex.ane.fun;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.priradex.ane.NAPI;

public class NDownloaderService extends DownloaderService {
    // You should also modify this salt
    public static final byte[] SALT = new byte[] {
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Fetched through NAPI.getMetaDataValue("BASE64_PUBLIC_KEY") on each call, not cached.
     */
    @Override
    public String getPublicKey() {
        return NAPI.getMetaDataValue("BASE64_PUBLIC_KEY");
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    /**
     * Names NBroadcastReceiver, which restarts this service, as the alarm receiver.
     */
    @Override
    public String getAlarmReceiverClassName() {
        return NBroadcastReceiver.class.getName();
    }
}
