// Stand-in for the Easemob chat SDK 2.x EMGroupManager (not served by any registry): the relay knows the groups, so there is nothing to load.
package com.easemob.chat;

public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void loadAllGroups() {
    }
}
