package com.velritix.ane.AirTWShare;

// SHELL: a compile-only placeholder, to be replaced by the real class.
public class ContactsListFragment extends android.support.v4.app.ListFragment {
    public interface OnContactsInteractionListener {
        void onContactSelected(android.net.Uri contactUri, String displayName);
        void onSelectionCleared();
        boolean isSelectSingleContact();
    }
    public void setSearchQuery(String q) {}
}
