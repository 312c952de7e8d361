package com.belrofen.vncenterid

import org.junit.Test

class SmokeTest : AppTest() {
    @Test fun starts() { launch(); waitText("VNcenterID") }
}
