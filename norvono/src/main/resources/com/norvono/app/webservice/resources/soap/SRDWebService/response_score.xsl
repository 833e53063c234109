<?xml version="1.0" encoding="UTF-8"?>
<!-- Pipeline reply in, SOAP envelope with the reply inside ns:scoreReturn out. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:ns="urn:webservice.app.norvono.com">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:template match="/">
    <soapenv:Envelope>
      <soapenv:Body>
        <ns:scoreReturn><xsl:copy-of select="/*"/></ns:scoreReturn>
      </soapenv:Body>
    </soapenv:Envelope>
  </xsl:template>
</xsl:stylesheet>
