package com.norbera.common.Manifest;

// members.xml has the speakers' format (Persons/Person); members reuse the speaker classes
public class MembersXml extends SpeakersXml {

    public MembersXml(String url, String name) {
        super(url, name);
    }
}
