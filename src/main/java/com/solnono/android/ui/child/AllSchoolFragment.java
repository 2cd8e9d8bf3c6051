/*
 * Shows a web page of schools filtered by three drop-down menus for grade, region and type.
 * initData loads the menu texts, opens the unfiltered page and requests the locations under code
 * "310000". When the locations arrive, showLocations builds the region list and configures the
 * menu. Each menu choice updates one of three indices and calls reloadSchools, which runs
 * schoolReload inside the page with all three current values.
 */
package com.solnono.android.ui.child;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.solnono.android.R;
import com.solnono.android.base.WebViewFragment;
import com.solnono.android.net.response.social.LocationContent;
import com.solnono.android.widget.dropdown.DropDownMenu;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocationService;
import unnamed.OnMenuSelectedListener;
import unnamed.PageName;
import unnamed.SuccessCallback;

@PageName(value = "AllSchoolView")
public class AllSchoolFragment extends WebViewFragment {

  /**
   * Filled from string arrays in initData before the locations request is enqueued, so
   * showLocations can use them when it builds the menu.
   */
  String[] grades, types, titles;
  @BindView(R.id.menu) DropDownMenu mMenu;

  @Override protected int getContentLayoutId() {
    return R.layout.fragment_all_school;
  }

  /**
   * Positions chosen in each menu. All start at 0, and each choice changes only its own index.
   */
  private int gradeIndex;
  private int regionIndex;
  private int typeIndex;

  private void showLocations(LocationContent content) {
    if (content == null || content.getSubLocations() == null) {
      return;
    }
    ArrayList<LocationContent.Location> subLocations = content.getSubLocations();
    ArrayList<String> nameValues = new ArrayList<>();
    // Position 0 of both lists is the "全部" entry with code "0". A region index therefore maps
    // directly into cityValues: childPos 1 sends the first location's code.
    nameValues.add("全部");
    ArrayList<String> cityValues = new ArrayList<>();
    cityValues.add("0");

    for (LocationContent.Location location : subLocations) {
      nameValues.add(location.getName());
      cityValues.add(location.getCode());
    }

    String[] cityItems = nameValues.toArray(new String[nameValues.size()]);
    mMenu.setmMenuCount(3);
    mMenu.setmShowCount(6);
    mMenu.setShowCheck(true);
    mMenu.setDefaultMenuTitle(titles);
    mMenu.setShowDivider(true);
    mMenu.setmMenuListSelectorRes(R.drawable.selector_settings_item_bg);
    mMenu.setMenuSelectedListener(new OnMenuSelectedListener() {
      @Override public void onMenuItemSelected(View view, int childPos, int parentPos) {
        // parentPos follows the order in which menuItems are added below: 0 is grade, 1 is region,
        // and any other value is type.
        if (parentPos == 0)
          gradeIndex = childPos;
        else if (parentPos == 1)
          regionIndex = childPos;
        else {
          typeIndex = childPos;
        }
        // Grade and type go out as index strings, region as its code. For example, choosing grade
        // item 2 with nothing else changed calls reloadSchools("2", "0", "0").
        reloadSchools(gradeIndex + "", cityValues.get(regionIndex), typeIndex + "");
      }
    });

    List<String[]> menuItems = new ArrayList<>();
    menuItems.add(grades);
    menuItems.add(cityItems);
    menuItems.add(types);
    mMenu.setmMenuItems(menuItems);
    mMenu.setIsDebug(false);

  }

  @Override protected void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);

    grades = getResources().getStringArray(R.array.all_school_grade);
    types = getResources().getStringArray(R.array.all_school_type);
    titles = getResources().getStringArray(R.array.all_school_title);

    setCustomTitle(getString(R.string.allSchoolFragment_allSchool));
    getActionBar().setDisplayHomeAsUpEnabled(true);
    swipeToLoadLayout.setRefreshEnabled(false);
    // Opens the page with all three filters at 0 before the menu exists.
    loadUrl("/education/schools/0/0/0");
    LocationService service = getBaseActivity().createService(LocationService.class);
    enqueueCall(service.getLocations("310000"), new SuccessCallback<LocationContent>() {
      // The loading count drops only after the menu has been built from the result.
      @Override public void call(LocationContent locationContent) {
        showLocations(locationContent);
        hideLoading();
      }
    });
  }

  public void reloadSchools(String grade, String region, String type) {
    Log.e("webview", grade + ":" + region + ":" + type);
    // Calls the page's schoolReload function with each value quoted. For example, values 2, 0 and
    // 0 give javascript:schoolReload("2","0","0").
    webview.loadUrl("javascript:schoolReload(\"" + escapeJs(grade) + "\",\"" + escapeJs(region) + "\",\"" + escapeJs(type) + "\")");
  }

  // Escapes characters that would end the JavaScript string literal.
  private static String escapeJs(String value) {
    // Backslashes are doubled before quotes are escaped, so the backslashes added in front of
    // quotes are not doubled again. A null value stays null and concatenates as the text null.
    return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
  }
}
