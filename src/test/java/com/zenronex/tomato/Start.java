package com.zenronex.tomato;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command: runs the app under Robolectric from its launcher activity, through the
 * first-start dialogs, the guide's among them, to the main screen, and prints what that screen
 * shows. It is not one of the tests (surefire's default names leave it out); run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity main = AppDriver.launchToMain();
        System.out.println("=== " + main.getClass().getSimpleName() + ": "
                + ((AppCompatActivity) main).getSupportActionBar().getTitle() + " ===");
        System.out.print(AppDriver.describe(main.findViewById(android.R.id.content)));
    }
}
