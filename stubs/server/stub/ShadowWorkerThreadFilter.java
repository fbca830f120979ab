package stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The device's part: a Filter runs performFiltering on its own worker thread, as on a phone.
 * Robolectric's default shadow runs it on the main thread, where the app's suggestion adapters,
 * which wait for a Volley answer delivered on the main thread, would never finish.
 */
@Implements(Filter.class)
public class ShadowWorkerThreadFilter {

    @RealObject
    private Filter real;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        reflector(FilterReflector.class, real).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
