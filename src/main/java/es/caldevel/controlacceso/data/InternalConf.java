/*
 * Keeps a few interface switches and a stored login pair, plus the last recorded app version. The
 * default for exitModeIcon comes from a BuildConfig constant, so it can differ between builds,
 * while the other two icon flags always start true. The setters are one-line assignments grouped
 * above the getters.
 */
package es.caldevel.controlacceso.data;

import es.caldevel.controlacceso.BuildConfig;

public class InternalConf {

    private Boolean confIcon = Boolean.TRUE;
    private Boolean shutdownIcon = Boolean.TRUE;
    private Boolean exitModeIcon = BuildConfig.EXIT_MODE_ICON_DEFAULT;

    /**
     * These three modes are Integers starting at 0, not Booleans. This class gives no meaning to
     * any value and does not limit the range.
     */
    private Integer isAllHidden = 0;
    private Integer isOnline = 0;
    private Integer isMinimal = 0;
    private String user;
    private String pass;
    /**
     * No default, so getSavedAppVersion returns null until a version is stored.
     */
    private Integer savedAppVersion;

    public void setConfIcon(Boolean confIcon) {this.confIcon = confIcon;}
    public void setShutdownIcon(Boolean shutdownIcon) {this.shutdownIcon = shutdownIcon;}
    public void setExitModeIcon(Boolean exitModeIcon) {this.exitModeIcon = exitModeIcon;}
    public void setIsOnline(Integer isOnline) {this.isOnline = isOnline;}
    public void setIsMinimal(Integer isMinimal) {this.isMinimal = isMinimal;}
    public void setUser(String user) {this.user = user;}
    public void setPass(String pass) {this.pass = pass;}
    public void setIsAllHidden(Integer isAllHidden) {this.isAllHidden = isAllHidden;}
    public void setSavedAppVersion(Integer savedAppVersion) {this.savedAppVersion = savedAppVersion;}

    public Boolean getConfIcon() {
        return confIcon;
    }

    public Boolean getShutdownIcon() {
        return shutdownIcon;
    }

    public Boolean getExitModeIcon() {
        return exitModeIcon;
    }

    public Integer getIsOnline(){
        return isOnline;
    }

    public Integer getIsMinimal(){
        return isMinimal;
    }

    public String getUser() {
        return user;
    }

    public String getPass() {
        return pass;
    }

    public Integer getIsAllHidden(){
        return isAllHidden;
    }

    public Integer getSavedAppVersion(){
        return savedAppVersion;
    }
    /**
     * No-argument constructor; the starting state comes only from the field initializers.
     */
    public InternalConf(){

    }

}
