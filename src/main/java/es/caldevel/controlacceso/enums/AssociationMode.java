package es.caldevel.controlacceso.enums;

/**
 * Decides whether association covers every ticket found or only the read one.
 */
public enum AssociationMode {
    //En el caso de ALL_TICKETS es para asociar todos los tickets existentes en el códido de barras o consulta al WS
    ALL_TICKETS,
    //En el caso de READED_TICKET sólo es para el ticket leído
    READED_TICKET

}
