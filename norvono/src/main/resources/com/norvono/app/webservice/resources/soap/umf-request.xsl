<?xml version="1.0" encoding="UTF-8"?>
<!-- SOAP envelope in, UMF document out: the Body's first element, or the first element inside it
     when that is an operation wrapper of urn:webservice.app.norvono.com. Namespaces are dropped. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes"/>
  <xsl:template match="/">
    <xsl:variable name="top" select="/*/*[local-name()='Body']/*[1]"/>
    <xsl:choose>
      <xsl:when test="namespace-uri($top)='urn:webservice.app.norvono.com'">
        <xsl:apply-templates select="$top/*[1]" mode="umf"/>
      </xsl:when>
      <xsl:otherwise><xsl:apply-templates select="$top" mode="umf"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
  <xsl:template match="*" mode="umf">
    <xsl:element name="{local-name()}">
      <xsl:copy-of select="@*"/>
      <xsl:apply-templates mode="umf"/>
    </xsl:element>
  </xsl:template>
</xsl:stylesheet>
