package com.mellavo.manilafame.company;

import com.mellavo.manilafame.data.model.Company;

/**
 * The companies screen for the design team.
 */
public class DesignTeamActivity extends CompaniesActivity {

    @Override
    protected String getDbNode() {
        return Company.DESIGN_TEAM_KEY_NODE;
    }
}
