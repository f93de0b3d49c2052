/*
 * Three steps, in declared order: read code, select ticket quantity, associate RFID.
 */
package es.caldevel.controlacceso.enums;

public enum AssociationStep {
        READ_CODE, SELECT_TICKETS_QUANTITY, ASSOCIATE_RFID
}
