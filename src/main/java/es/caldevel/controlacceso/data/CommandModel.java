/*
 * Receives a command object from JSON through Gson, where several keys differ from the field
 * names, such as hidemyhead filling hideConfIcon and showmybody filling showConfIcon; absent keys
 * leave their fields null.
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.SerializedName;

public class CommandModel {

    @SerializedName("hidemyhead")
    public Integer hideConfIcon;
    @SerializedName("showmybody")
    public Integer showConfIcon;
    @SerializedName("showExitMode")
    public Integer showExitModeIcon;
    @SerializedName("showiconshutdown")
    public Integer showIconShutdown;
    @SerializedName("isallhidden")
    public Integer isAllHidden;
    @SerializedName("isminimal")
    public Integer isMinimal;
    @SerializedName("logout")
    public Integer logout;
    @SerializedName("configuration")
    public ConfigurationModel configuration;
}
