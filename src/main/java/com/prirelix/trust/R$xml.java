/*
 * Maps XML resource names to their three consecutive integer resource ids.
 */
package com.prirelix.trust;

public final class R$xml {
    public static final int backup_rules = 2132017152;
    public static final int data_extraction_rules = 2132017153;
    public static final int file_paths = 2132017154;

    private R$xml() {
    }
}
