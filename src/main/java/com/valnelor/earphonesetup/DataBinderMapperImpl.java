/*
 * Maps inflated layouts to their generated binding classes for the data binding library.
 * getDataBinder turns a resource layout id into a small internal number through
 * INTERNAL_LAYOUT_ID_LOOKUP, then checks that the root view's tag names the same layout before it
 * builds the matching BindingImpl. getLayoutId goes the other way, from tag string to resource id,
 * and binding variable ids are turned back into names through a separate table. Layouts missing
 * from the tables give null or 0 rather than an error.
 */
package com.valnelor.earphonesetup;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.valnelor.earphonesetup.databinding.ActivityBackgroundSettingV2BindingImpl;
import com.valnelor.earphonesetup.databinding.ActivityDeviceListCustomBindingImpl;
import com.valnelor.earphonesetup.databinding.ActivityDevicelistBindingImpl;
import com.valnelor.earphonesetup.databinding.ActivityDevicelistNoshopBindingImpl;
import com.valnelor.earphonesetup.databinding.ActivityEqualizerBindingImpl;
import com.valnelor.earphonesetup.databinding.ActivityHomePageBindingImpl;
import com.valnelor.earphonesetup.databinding.ActivityKeyfunctionSelectBindingImpl;
import com.valnelor.earphonesetup.databinding.ActivityLoginV2BindingImpl;
import com.valnelor.earphonesetup.databinding.ActivityMainBindingImpl;
import com.valnelor.earphonesetup.databinding.ActivityRegisterV2BindingImpl;
import com.valnelor.earphonesetup.databinding.ActivityVideoBindingImpl;
import com.valnelor.earphonesetup.databinding.FragmentDeviceV2BindingImpl;
import com.valnelor.earphonesetup.databinding.ItemDeviceList2BindingImpl;
import com.valnelor.earphonesetup.databinding.ItemDevicelistBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The internal numbers follow the alphabetical order of the layout names, from 1 to 15 with 5
   * unassigned; they only need to be positive and distinct, because 0 is the lookup's not-found
   * value.
   */
  private static final int LAYOUT_ACTIVITYBACKGROUNDSETTINGV2 = 1;
  
  private static final int LAYOUT_ACTIVITYDEVICELIST = 3;
  
  private static final int LAYOUT_ACTIVITYDEVICELISTCUSTOM = 2;
  
  private static final int LAYOUT_ACTIVITYDEVICELISTNOSHOP = 4;
  
  private static final int LAYOUT_ACTIVITYEQUALIZER = 6;
  
  private static final int LAYOUT_ACTIVITYHOMEPAGE = 7;
  
  private static final int LAYOUT_ACTIVITYKEYFUNCTIONSELECT = 8;
  
  private static final int LAYOUT_ACTIVITYLOGINV2 = 9;
  
  private static final int LAYOUT_ACTIVITYMAIN = 10;
  
  private static final int LAYOUT_ACTIVITYREGISTERV2 = 11;
  
  private static final int LAYOUT_ACTIVITYVIDEO = 12;
  
  private static final int LAYOUT_FRAGMENTDEVICEV2 = 13;
  
  private static final int LAYOUT_ITEMDEVICELIST = 15;
  
  private static final int LAYOUT_ITEMDEVICELIST2 = 14;
  
  /**
   * Keyed by R.layout id; each of the 14 entries maps to one of the constants above, and any id
   * not put here reads back as 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);
  
  static {
    // Adding a layout needs an entry here, a constant, a case in getDataBinder and a tag entry in
    // InnerLayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_background_setting_v2, LAYOUT_ACTIVITYBACKGROUNDSETTINGV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_device_list_custom, LAYOUT_ACTIVITYDEVICELISTCUSTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_devicelist, LAYOUT_ACTIVITYDEVICELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_devicelist_noshop, LAYOUT_ACTIVITYDEVICELISTNOSHOP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_equalizer, LAYOUT_ACTIVITYEQUALIZER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_page, LAYOUT_ACTIVITYHOMEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_keyfunction_select, LAYOUT_ACTIVITYKEYFUNCTIONSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login_v2, LAYOUT_ACTIVITYLOGINV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register_v2, LAYOUT_ACTIVITYREGISTERV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video, LAYOUT_ACTIVITYVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_device_v2, LAYOUT_FRAGMENTDEVICEV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_device_list2, LAYOUT_ITEMDEVICELIST2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_devicelist, LAYOUT_ITEMDEVICELIST);
  }
  
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, so a layout from another module or one
    // without data binding skips to the final return null.
    int internalId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (internalId > 0) {
      Object tag = view.getTag();
      // Every case compares the tag with a "layout/<name>_0" string, so a view without a tag is
      // rejected once, before the switch.
      if (tag == null)
        throw new RuntimeException("view must have a tag"); 
      switch (internalId) {
        // Not reached by any id registered above, since each has its own case; any other positive
        // number would return null here.
        default:
          return null;
        // Example: a view inflated from item_devicelist gives internalId 15, and its tag must
        // equal "layout/item_devicelist_0"; a view from another layout passed with this id fails,
        // and the message shows the tag that was found.
        case LAYOUT_ITEMDEVICELIST:
          if ("layout/item_devicelist_0".equals(tag))
            return new ItemDevicelistBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for item_devicelist is invalid. Received: " + tag);
        case LAYOUT_ITEMDEVICELIST2:
          if ("layout/item_device_list2_0".equals(tag))
            return new ItemDeviceList2BindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for item_device_list2 is invalid. Received: " + tag);
        case LAYOUT_FRAGMENTDEVICEV2:
          if ("layout/fragment_device_v2_0".equals(tag))
            return new FragmentDeviceV2BindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for fragment_device_v2 is invalid. Received: " + tag);
        case LAYOUT_ACTIVITYVIDEO:
          if ("layout/activity_video_0".equals(tag))
            return new ActivityVideoBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_video is invalid. Received: " + tag);
        case LAYOUT_ACTIVITYREGISTERV2:
          if ("layout/activity_register_v2_0".equals(tag))
            return new ActivityRegisterV2BindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_register_v2 is invalid. Received: " + tag);
        case LAYOUT_ACTIVITYMAIN:
          if ("layout/activity_main_0".equals(tag))
            return new ActivityMainBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        case LAYOUT_ACTIVITYLOGINV2:
          if ("layout/activity_login_v2_0".equals(tag))
            return new ActivityLoginV2BindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_login_v2 is invalid. Received: " + tag);
        case LAYOUT_ACTIVITYKEYFUNCTIONSELECT:
          if ("layout/activity_keyfunction_select_0".equals(tag))
            return new ActivityKeyfunctionSelectBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_keyfunction_select is invalid. Received: " + tag);
        case LAYOUT_ACTIVITYHOMEPAGE:
          if ("layout/activity_home_page_0".equals(tag))
            return new ActivityHomePageBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_home_page is invalid. Received: " + tag);
        case LAYOUT_ACTIVITYEQUALIZER:
          if ("layout/activity_equalizer_0".equals(tag))
            return new ActivityEqualizerBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_equalizer is invalid. Received: " + tag);
        case LAYOUT_ACTIVITYDEVICELISTNOSHOP:
          if ("layout/activity_devicelist_noshop_0".equals(tag))
            return new ActivityDevicelistNoshopBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_devicelist_noshop is invalid. Received: " + tag);
        case LAYOUT_ACTIVITYDEVICELIST:
          if ("layout/activity_devicelist_0".equals(tag))
            return new ActivityDevicelistBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_devicelist is invalid. Received: " + tag);
        case LAYOUT_ACTIVITYDEVICELISTCUSTOM:
          if ("layout/activity_device_list_custom_0".equals(tag))
            return new ActivityDeviceListCustomBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_device_list_custom is invalid. Received: " + tag);
        // This case leaves the switch with break and is handled by the tag check after it, which
        // acts the same as the return-or-throw pairs of the other cases.
        case LAYOUT_ACTIVITYBACKGROUNDSETTINGV2:
          break;
      } 
      if ("layout/activity_background_setting_v2_0".equals(tag))
        return new ActivityBackgroundSettingV2BindingImpl(component, view); 
      throw new IllegalArgumentException("The tag for activity_background_setting_v2 is invalid. Received: " + tag);
    } 
    // Reached only when the layout id is unknown to this mapper.
    return null;
  }
  
  /**
   * Multi-root variant: a null or empty array gives null, a registered layout whose first view has
   * no tag throws, and every other path returns null, so none of these layouts is bound from
   * several root views.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if (views == null || views.length == 0)
      return null; 
    if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null)
      throw new RuntimeException("view must have a tag"); 
    return null;
  }
  
  /**
   * Reverse of the tag check in getDataBinder: "layout/activity_main_0" gives
   * R.layout.activity_main, while a null or unknown tag gives 0, the same not-found value the
   * SparseIntArray uses.
   */
  public int getLayoutId(String tag) {
    int layoutId = 0;
    if (tag == null)
      return 0; 
    // InnerLayoutIdLookup is a nested holder class, so its map is built on the first call here
    // rather than when this class loads.
    Integer integer = InnerLayoutIdLookup.sKeys.get(tag);
    if (integer != null)
      layoutId = integer.intValue(); 
    return layoutId;
  }
  
  public String convertBrIdToString(int brId) {
    // Gives "_all" for 0 and "viewData" for 1, matching BR's constants; SparseArray.get returns
    // null for any other id.
    return InnerBrLookup.sKeys.get(brId);
  }
  
  public List<DataBinderMapper> collectDependencies() {
    // The base adapters mapper is the only dependency, and a new list and mapper are built on each
    // call.
    ArrayList<DataBinderMapper> arrayList = new ArrayList<DataBinderMapper>(1);
    arrayList.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return arrayList;
  }
  
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);
    
    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewData");
    }
  }
  
  /**
   * The keys are the same tag strings getDataBinder compares against, so both tables must change
   * together when a layout is added or renamed.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(15);
    
    static {
      sKeys.put("layout/activity_background_setting_v2_0", R.layout.activity_background_setting_v2);
      sKeys.put("layout/activity_device_list_custom_0", R.layout.activity_device_list_custom);
      sKeys.put("layout/activity_devicelist_0", R.layout.activity_devicelist);
      sKeys.put("layout/activity_devicelist_noshop_0", R.layout.activity_devicelist_noshop);
      sKeys.put("layout/activity_equalizer_0", R.layout.activity_equalizer);
      sKeys.put("layout/activity_home_page_0", R.layout.activity_home_page);
      sKeys.put("layout/activity_keyfunction_select_0", R.layout.activity_keyfunction_select);
      sKeys.put("layout/activity_login_v2_0", R.layout.activity_login_v2);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_register_v2_0", R.layout.activity_register_v2);
      sKeys.put("layout/activity_video_0", R.layout.activity_video);
      sKeys.put("layout/fragment_device_v2_0", R.layout.fragment_device_v2);
      sKeys.put("layout/item_device_list2_0", R.layout.item_device_list2);
      sKeys.put("layout/item_devicelist_0", R.layout.item_devicelist);
    }
  }
}
