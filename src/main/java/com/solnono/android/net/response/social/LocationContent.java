/*
 * Holds a location's code and name with a list of nested locations, each with its own name and
 * code. AllSchoolFragment turns the nested list into its region menu.
 */
package com.solnono.android.net.response.social;

import com.solnono.android.net.response.Entity;

import java.util.ArrayList;

public class LocationContent implements Entity {
  private String code;
  private String name;
  /**
   * Has a setter, unlike code and name. When null, AllSchoolFragment.showLocations returns without
   * building its menu.
   */
  private ArrayList<Location> subLocations;

  public String getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public ArrayList<Location> getSubLocations() {
    return subLocations;
  }

  public void setSubLocations(ArrayList<Location> subLocations) {
    this.subLocations = subLocations;
  }

  public static class Location implements Entity {
    String name;
    String code;

    public String getCode() {
      return code;
    }

    public String getName() {
      return name;
    }
  }
}
