/*
 * Wraps a single CommandModel found under the JSON key "command".
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.SerializedName;

public class CommandsModel {

    @SerializedName("command")
    public CommandModel command;
}
