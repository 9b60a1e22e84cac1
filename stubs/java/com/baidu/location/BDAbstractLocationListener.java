// Stand-in for the Baidu location SDK's BDAbstractLocationListener: receives each location fix.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
