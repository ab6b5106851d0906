package com.sb.platform.core.p2p;

import net.tomp2p.futures.FutureTracker;

public class FuturePublish extends FutureTracker { }
