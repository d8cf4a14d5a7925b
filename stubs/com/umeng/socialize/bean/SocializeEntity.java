// Stand-in for the share SDK's record of a share, passed to listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
