/*
 * Shadows Resources.getIdentifier for Robolectric: one leading '@' is removed and the rest goes to
 * the real lookup, so "@drawable/ic_power_0" is looked up as "drawable/ic_power_0". Names without
 * '@' pass through unchanged, and all other Resources calls keep ShadowResources' behaviour.
 */
package telvirel.pcm_pro.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part, for the start launcher and the tests (robolectric.properties): Android's
 * resource lookup takes a name that begins with '@', as in StatusFragment's
 * getIdentifier("@drawable/ic_power_0", null, ...); Robolectric's port of it does not, so this
 * takes the '@' off first, as Android does.
 */
@Implements(Resources.class)
public class HostResources extends ShadowResources {

    @RealObject
    private Resources resources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // @Direct makes the reflector call the real Resources method rather than this shadow
        // again, which would call itself without end.
        return reflector(ResourcesReflector.class, resources)
                .getIdentifier(name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
