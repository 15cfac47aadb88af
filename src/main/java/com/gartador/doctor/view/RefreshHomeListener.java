package com.gartador.doctor.view;

/**
 * Told by the home cards (hot sale, hot read) each time their data has loaded or failed.
 */
public interface RefreshHomeListener {

    void onDataChanged();
}
