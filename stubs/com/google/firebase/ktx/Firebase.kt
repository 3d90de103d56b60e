// Stand-in for Firebase (not served): the entry point that the performance extension hangs on.
package com.google.firebase.ktx

object Firebase
