// Stand-in for the 3.x data-binding runtime's DataBinderMapper, which com.android.databinding:library
// 1.3.1 lacks: 1.3.1's DataBindingUtil creates `new DataBinderMapper()` (the class 1.x generated into
// each app), while the 3.x code generated here subclasses it per module. The plain instance therefore
// asks the app's mapper and the mappers it depends on.
package android.databinding;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the binding class for an inflated layout. Module mappers override the four lookups; a
 * plain instance (the one DataBindingUtil holds) forwards each lookup to the app's mapper and its
 * dependencies, and the first non-empty answer wins.
 */
public class DataBinderMapper {
    private static final String TAG = "DataBinderMapper";
    /** The mapper the data-binding compiler wrote for the app module. */
    private static final String APP_MAPPER = "com.valnelor.earphonesetup.DataBinderMapperImpl";

    /** The module mappers a plain instance forwards to; built on first use. */
    private List<DataBinderMapper> mMappers;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    /**
     * The layout resource id for a root view tag "layout/<name>_0", 0 if no mapper knows it.
     */
    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers()) {
            int layoutId = mapper.getLayoutId(tag);
            if (layoutId != 0) {
                return layoutId;
            }
        }
        return 0;
    }

    /**
     * The name of a BR id, null if no mapper knows it.
     */
    public String convertBrIdToString(int brId) {
        for (DataBinderMapper mapper : mappers()) {
            String name = mapper.convertBrIdToString(brId);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    /**
     * The mappers of the modules this one depends on; none by default.
     */
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<DataBinderMapper>();
    }

    private synchronized List<DataBinderMapper> mappers() {
        if (mMappers == null) {
            mMappers = new ArrayList<DataBinderMapper>();
            // Only the plain instance forwards; a module mapper that does not override a lookup
            // has nothing to add. The app's mapper is found by name, as 1.x found it by the name
            // of this class.
            if (getClass() == DataBinderMapper.class) {
                try {
                    add((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "no app mapper " + APP_MAPPER, e);
                }
            }
        }
        return mMappers;
    }

    /** Adds a mapper and, once each, the mappers it depends on. */
    private void add(DataBinderMapper mapper) {
        for (DataBinderMapper known : mMappers) {
            if (known.getClass() == mapper.getClass()) {
                return;
            }
        }
        mMappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            add(dependency);
        }
    }
}
