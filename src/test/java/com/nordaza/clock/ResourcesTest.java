package com.nordaza.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Each field of the hand-written R either names a resource that res/ does not define, or
     * resolves at runtime to that very resource.
     */
    @Test
    public void handWrittenIdsMatchTheBuiltResources() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int checked = 0;

        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                String name = type.getSimpleName().equals("style")
                        ? field.getName().replace('_', '.')
                        : field.getName();
                int defined = resources.getIdentifier(name, type.getSimpleName(), pkg);

                if (defined != 0) {
                    assertEquals(pkg + ":" + type.getSimpleName() + "/" + name,
                            resources.getResourceName(field.getInt(null)));
                    checked++;
                }
            }
        }

        // The layouts, raw sounds, colours, theme and the ids the code looks up.
        assertTrue(checked > 90);
    }
}
