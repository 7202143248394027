package com.zenronex.tomato;

import com.zenronex.tomato.appwidget.TodayTaskAppWidget;
import com.zenronex.tomato.common.UserPersistant;
import com.zenronex.tomato.db.repository.RepositoryFactory;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of TomatoApplication for every test (a class named Test plus the
 * manifest's application class, in its package). A real process builds its application once; here
 * each test gets a new one in the same JVM, so what the last test left in process-wide singletons
 * (repositories on the old database, subscribers of finished screens, the signed-in user read
 * from the old settings, the widget's list) is dropped first.
 */
public class TestTomatoApplication extends TomatoApplication {

    @Override
    public void onCreate() {
        RepositoryFactory.getInstance().destroy();
        TodayTaskAppWidget.sTodayThings = null;
        try {
            for (Field field : new Field[]{EventBus.class.getDeclaredField("defaultInstance"),
                    UserPersistant.class.getDeclaredField("sInstance")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
