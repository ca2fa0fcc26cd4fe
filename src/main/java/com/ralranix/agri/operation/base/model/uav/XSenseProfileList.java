/*
 * Wraps a list of XSenseProfile entries in one public field, which stays null until assigned.
 */
package com.ralranix.agri.operation.base.model.uav;

import java.util.ArrayList;

public class XSenseProfileList {
    public ArrayList<XSenseProfile> profiles;
}
