<?xml version="1.0" encoding="UTF-8"?>
<!-- Pipeline reply (_ENTITYID, _MERGED under its root) in, SOAP envelope with a LoadResult out. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:ns="urn:webservice.app.norvono.com">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:template match="/">
    <soapenv:Envelope>
      <soapenv:Body>
        <ns:loadRecordReturn>
          <entityID><xsl:value-of select="/*/_ENTITYID"/></entityID>
          <merged><xsl:value-of select="/*/_MERGED != 0"/></merged>
        </ns:loadRecordReturn>
      </soapenv:Body>
    </soapenv:Envelope>
  </xsl:template>
</xsl:stylesheet>
