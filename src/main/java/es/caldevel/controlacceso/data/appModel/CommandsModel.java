/*
 * Wraps one CommandModel under the JSON key "command". The field is null when that key is missing.
 */
package es.caldevel.controlacceso.data.appModel;

import com.google.gson.annotations.SerializedName;

public class CommandsModel {

        @SerializedName("command")
        public CommandModel command;

}
