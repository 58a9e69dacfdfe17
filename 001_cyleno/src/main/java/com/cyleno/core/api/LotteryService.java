package com.cyleno.core.api;

/**
 * A service registered in the global Lookup that lives as long as a lottery
 * is open: initialized after each lottery opens, terminated when it closes.
 */
public interface LotteryService {

    void initialize();

    void terminate();
}
