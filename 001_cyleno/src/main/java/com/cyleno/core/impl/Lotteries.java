package com.cyleno.core.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.openide.modules.Places;

/**
 * The lottery definitions that ship with the program. They are resources of
 * this module (com/cyleno/core/lotteries/, listed in index.txt) and are copied
 * into the folder "lotteries" of the user directory on first use, because a
 * lottery folder must be writable (preferences, winningnumbers.db).
 * An existing lottery.xml is never overwritten.
 */
public final class Lotteries {

    private static final String RESOURCES = "/com/cyleno/core/lotteries/"; // NOI18N
    private static final String INDEX = "index.txt"; // NOI18N
    private static final String LOTTERY_FILE = "lottery.xml"; // NOI18N

    private Lotteries() {
    }

    /** The folder of the lotteries in the user directory, with the shipped definitions installed. */
    public static File getLotteriesDir() throws IOException {
        File root = new File(Places.getUserDirectory(), "lotteries"); // NOI18N
        install(root);
        return root;
    }

    /** The first shipped lottery: it opens at the first start, since the program expects an open lottery. */
    public static File getDefaultLotteryDir() throws IOException {
        try (InputStream index = Lotteries.class.getResourceAsStream(RESOURCES + INDEX)) {
            String id = new BufferedReader(new InputStreamReader(index, StandardCharsets.UTF_8)).readLine();
            return new File(getLotteriesDir(), id.trim());
        }
    }

    /** Copies the shipped definitions that are missing below the root. */
    public static void install(File root) throws IOException {
        try (InputStream index = Lotteries.class.getResourceAsStream(RESOURCES + INDEX)) {
            if (null == index) {
                throw new IOException("Missing " + RESOURCES + INDEX);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(index, StandardCharsets.UTF_8));
            String id;
            while (null != (id = reader.readLine())) {
                id = id.trim();
                if (id.isEmpty()) {
                    continue;
                }
                File dir = new File(root, id);
                File target = new File(dir, LOTTERY_FILE);
                if (target.exists()) {
                    continue;
                }
                try (InputStream in = Lotteries.class.getResourceAsStream(RESOURCES + id + "/" + LOTTERY_FILE)) {
                    if (null == in) {
                        throw new IOException("Missing definition of " + id);
                    }
                    dir.mkdirs();
                    Files.copy(in, target.toPath());
                }
            }
        }
    }
}
