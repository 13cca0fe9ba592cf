package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Makes a new random id; the caller stores it to keep it.
 */
public class UuidGenerator {

    public UuidGenerator(Context context) {
    }

    public UUID generate() {
        return UUID.randomUUID();
    }
}
