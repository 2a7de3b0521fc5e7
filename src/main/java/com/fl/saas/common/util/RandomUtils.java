package com.fl.saas.common.util;

import java.util.Random;

public class RandomUtils {

    private static final Random RANDOM = new Random();

    private RandomUtils() {
    }

    /**
     * @return a uniformly chosen int in [0, bound)
     */
    public static int getRandomInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
