package com.pelnotra.musicana.pro.models;

/** One tab of the main screen as the tab order screen keeps it: name, home tab, shown. */
public class TabsReorderModel {

    private String tabName;
    private boolean home;
    private boolean checked;

    public TabsReorderModel(String tabName, boolean home, boolean checked) {
        this.tabName = tabName;
        this.home = home;
        this.checked = checked;
    }

    public String getTabName() {
        return tabName;
    }

    public boolean getHome() {
        return home;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
