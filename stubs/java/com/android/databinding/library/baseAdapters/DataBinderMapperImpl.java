// Stand-in for the data-binding adapters library's mapper (not served): that library has no
// layouts, so it maps nothing.
package com.android.databinding.library.baseAdapters;

import android.databinding.DataBinderMapper;

/**
 * The mapper of the base adapters library, which the app's mapper lists as its dependency. It
 * inherits the base answers for a mapper without layouts: no binding, layout id 0, no BR names.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
