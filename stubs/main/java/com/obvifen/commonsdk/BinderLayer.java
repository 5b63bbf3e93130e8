// Stand-in for the common SDK's BinderLayer (the maker's separate SDK, served by no registry): the host-side layer the
// SDK hands to a plug-in in IPlugin.onCreate. Type only: no plug-in uses a member of it.
package com.obvifen.commonsdk;

public class BinderLayer {
}
