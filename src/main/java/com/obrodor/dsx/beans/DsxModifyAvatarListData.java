package com.obrodor.dsx.beans;

import java.util.List;

/**
 * List of DsxModifyAvatarItem entries under the name rand_avatar.
 */
public class DsxModifyAvatarListData {
    public List<DsxModifyAvatarItem> rand_avatar;
}
