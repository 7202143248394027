package com.zenronex.tomato;

import com.zenronex.tomato.db.repository.RepositoryFactory;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of TomatoApplication for every test (a class named Test plus the
 * manifest's application class, in its package). A real process builds its application once; here
 * each test gets a new one in the same JVM, so what the last test left in process-wide singletons
 * (repositories on the old database, subscribers of finished screens) is dropped first.
 */
public class TestTomatoApplication extends TomatoApplication {

    @Override
    public void onCreate() {
        RepositoryFactory.getInstance().destroy();
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
