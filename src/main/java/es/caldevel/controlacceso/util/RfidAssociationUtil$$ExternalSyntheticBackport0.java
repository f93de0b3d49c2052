/*
 * Declares an empty final class with no fields or methods.
 */
package es.caldevel.controlacceso.util;

public final class RfidAssociationUtil$$ExternalSyntheticBackport0 {
}
