package com.norbera.common.Data;

// A row of the member table, which has the speaker table's columns
public class MemberData extends SpeakerData
{
}
