/*
 * Orders ticketing environments for one user's country: environments with country "ALL" come
 * first, then those of the user's country sorted by name, then all others, which compare as equal
 * among themselves.
 */
package es.caldevel.controlacceso.util.comparators;

import es.caldevel.controlacceso.data.TicketingEnviroment;

import java.util.Comparator;

public class TicketingEnvironmentComparator implements Comparator<TicketingEnviroment> {

    private String userCountry;

    public TicketingEnvironmentComparator(String userCountry) {
        this.userCountry = userCountry;
    }

    @Override
    public int compare(TicketingEnviroment enviroment, TicketingEnviroment enviroment1) {
        if(enviroment.getCountry().equals("ALL") && !enviroment1.getCountry().equals("ALL")){
            return -1;
        }
        else if(!enviroment.getCountry().equals("ALL") && enviroment1.getCountry().equals("ALL")){
            return 1;
        }
        else if(enviroment.getCountry().equals(userCountry) && !enviroment1.getCountry().equals(userCountry)){
            return -1;
        }
        else if(!enviroment.getCountry().equals(userCountry) && enviroment1.getCountry().equals(userCountry)){
            return 1;
        }
        else if(enviroment.getCountry().equals(userCountry) && enviroment1.getCountry().equals(userCountry)){
            return enviroment.getName().compareTo(enviroment1.getName());
        }

        else {
            return 0;
        }
    }
}
