/*
 * Marker interface with no methods; CertificateListFragment implements it and hands itself to its
 * adapter as this type.
 */
package app.doctor.profile;

public interface CertificateListener {
}
