<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>e3 login</title></head>
<body>
<p>${sessionScope.denyMessage}</p>
<form method="post" action="getApplicationList.action">
	User <input name="userId"> Password <input type="password" name="password">
	<input type="submit" value="Login">
</form>
</body>
</html>
