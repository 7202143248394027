package com.zenronex.tomato.db;

import android.content.Context;

import com.zenronex.tomato.db.repository.UpgradeHelper;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app database; unlike greenDAO's DevOpenHelper it keeps the data on upgrade and
 * migrates it through UpgradeHelper.
 */
public class MyDevOpenHelper extends DaoMaster.OpenHelper {

    public MyDevOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        UpgradeHelper.onUpgrade(db, oldVersion, newVersion);
    }
}
