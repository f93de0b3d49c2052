/*
 * Holds one command object decoded by Gson. Each field takes the JSON key given in its
 * @SerializedName, not its own name. Every field is a boxed type that stays null when its key is
 * absent, so check for null before unboxing.
 */
package es.caldevel.controlacceso.data.appModel;

import com.google.gson.annotations.SerializedName;

import es.caldevel.controlacceso.data.Configuration;

public class CommandModel {

    @SerializedName("showmybody")
    public Integer showConfIcon;
    @SerializedName("hidemyhead")
    public Integer hideConfIcon;
    @SerializedName("isallhidden")
    public Integer isAllHidden;
    @SerializedName("isminimal")
    public Integer isMinimal;
    @SerializedName("configuration")
    public Configuration configuration;
    @SerializedName("logout")
    public Integer logout;
    @SerializedName("showExitMode")
    public Integer showExitModeIcon;
    @SerializedName("showiconshutdown")
    public Integer showIconShutdown;
}
