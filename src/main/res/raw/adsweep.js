// AdSweep: no rules
