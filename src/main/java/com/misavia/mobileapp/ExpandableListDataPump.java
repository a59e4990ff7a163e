/*
 * Turns module and notification lists into ordered maps for expandable lists. Each key is a group
 * title, and each value is the list of children shown under it.
 */
package com.misavia.mobileapp;

import com.data.model.Module_Menu;
import com.data.model.Modules_Data;
import com.data.model.NotificationList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ExpandableListDataPump {
    public static LinkedHashMap<String, List<String>> getData(ArrayList<Modules_Data> modules_data) {
        LinkedHashMap<String, List<String>> expandableListDetail = new LinkedHashMap<String, List<String>>();

        // Indexes 0 to 3 are skipped, so six modules give two groups, for indexes 4 and 5, and
        // four or fewer give an empty map. A repeated display name keeps its first position but
        // takes the later menu list.
        for (int i = 4; i < modules_data.size(); i++) {
        expandableListDetail.put(modules_data.get(i).getDisplay_name(), addList(modules_data.get(i).getMenus()));
        }
        return expandableListDetail;

    }

    private static List<String> addList(ArrayList<Module_Menu> menu_data) {
        List<String> caption = new ArrayList<String>();
        for (int j = 0; j < menu_data.size(); j++) {
            caption.add(j, menu_data.get(j).getCaption());
        }
        return caption;

    }

    public static LinkedHashMap<String, List<NotificationList>> getNotificationData(ArrayList<NotificationList> notificationLists) {
        LinkedHashMap<String, List<NotificationList>> expandableListDetail = new LinkedHashMap<String, List<NotificationList>>();

        // Each notification becomes its own group, keyed by its id, with itself as the only child.
        // A repeated id keeps only the last notification.
        for (int i = 0; i < notificationLists.size(); i++) {
            List<NotificationList> not = new ArrayList<>();
            not.add(notificationLists.get(i));
            expandableListDetail.put(notificationLists.get(i).getId(), not);
        }
        return expandableListDetail;
    }
}
