<?xml version="1.0" encoding="UTF-8"?>
<!-- Pipeline reply in, SOAP envelope with the reply inside ns:processResponse out. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:ns="urn:webservice.app.norvono.com">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:template match="/">
    <soapenv:Envelope>
      <soapenv:Body>
        <ns:processResponse><xsl:copy-of select="/*"/></ns:processResponse>
      </soapenv:Body>
    </soapenv:Envelope>
  </xsl:template>
</xsl:stylesheet>
