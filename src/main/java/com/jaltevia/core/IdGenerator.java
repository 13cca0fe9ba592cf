package com.jaltevia.core;

import java.util.Random;

/**
 * Generates ids from the current time and random parts.
 */
public class IdGenerator {

    private long epoch = 0l;
    private long bitsA = 5L; // bit width of random part A
    private long bitsB = 5L; // bit width of random part B
    /**
     * The int shift gives -32, so the mask is 31. With 12 bits it is 4095.
     */
    private long maskA = ~(-1 << bitsA);
    private long maskB = ~(-1 << bitsB);
    private long sequenceBits = 12L; // bit width of the lowest part

    private long maskSequence = ~(-1 << sequenceBits);

    private long shiftA = sequenceBits;
    private long shiftB = shiftA + bitsA;

    /**
     * Layout: sequence at bit 0, A at bit 12, B at bit 17, time at bit 22.
     */
    private long shiftTime = shiftA + bitsA + bitsB; // timestamp sits above parts A and B

    private long lastTimestamp; // timestamp of the last generated id

    private long randomA=0;
    private long randomB=0;
    private long randomC=0;
    private Random random = new Random();

    public IdGenerator() {
        // Starting at -1 means the first call is never rejected.
        lastTimestamp = -1l;
    }

    private static IdGenerator instance = new IdGenerator();


    public static IdGenerator getInstance() {
        return instance;
    }

    public synchronized long nextId() {
        randomC=random.nextInt(1000000000);
        // nextInt(31) gives 0..30, which fits the 5-bit fields.
        randomA=random.nextInt(31);
        randomB=random.nextInt(31);

        long timestamp = currentTime();

        // Equal timestamps are allowed, so ids in the same millisecond differ only by the random
        // parts.
        if (timestamp < lastTimestamp) {
            System.err.printf("clock is moving backwards.  Rejecting requests until %d.", lastTimestamp);
            throw new RuntimeException(String.format("Clock moved backwards.  Refusing to generate id for %d milliseconds",
                    lastTimestamp - timestamp));
        }

        lastTimestamp = timestamp;

        return ((timestamp - epoch) << shiftTime) | (randomB << shiftB)
                | (randomA << shiftA) | (randomC & maskSequence);
    }

    
    private long currentTime(){
        return System.currentTimeMillis();
    }

}
