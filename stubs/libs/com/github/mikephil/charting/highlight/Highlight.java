// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.highlight;

/** The tap that picked an entry; the app reads nothing from it. */
public class Highlight {
}
