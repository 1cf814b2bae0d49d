/*
 * Empty marker interface; DoctorBaseFragment only keeps a parent fragment that implements it.
 */
package app.doctor.profile;

public interface ParentFragmentListener{
}
