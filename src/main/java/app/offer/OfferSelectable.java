/*
 * Declares OfferSelectable, an interface with no members, so it serves only as a type.
 */
package app.offer;

public interface OfferSelectable {

}
