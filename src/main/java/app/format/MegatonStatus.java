/*
 * Three plain enum constants, UNDEFINED, NOT_MEGATON and MEGATON, with no fields or methods.
 */
package app.format;

public enum MegatonStatus { UNDEFINED, NOT_MEGATON, MEGATON }
