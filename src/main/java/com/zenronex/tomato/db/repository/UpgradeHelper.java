/*
 * Applies schema upgrades by hand with raw SQL.
 */
package com.zenronex.tomato.db.repository;

import org.greenrobot.greendao.database.Database;

public class UpgradeHelper {

    public static void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Only a database at version 1 gains the two text columns behind Thing's repeatexpire and
        // monthexpire; newVersion is not read.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE THING ADD COLUMN REPEATEXPIRE TEXT");
            db.execSQL("ALTER TABLE THING ADD COLUMN MONTHEXPIRE TEXT");
        }
    }
}
