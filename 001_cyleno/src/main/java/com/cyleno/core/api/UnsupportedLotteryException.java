package com.cyleno.core.api;

/**
 * The lottery definition (lottery.xml) cannot be used: it is missing,
 * broken or describes something the program does not support.
 */
public class UnsupportedLotteryException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedLotteryException(String message) {
        super(message);
    }

    public UnsupportedLotteryException(String message, Throwable cause) {
        super(message, cause);
    }
}
